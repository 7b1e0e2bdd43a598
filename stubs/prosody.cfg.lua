-- Stand-in IM/push server config for Debian's prosody: prosody -F --config stubs/prosody.cfg.lua (state in $PROSODY_DIR, else /tmp/prosody-im).
local dir = ENV_PROSODY_DIR or "/tmp/prosody-im"
os.execute("mkdir -p '" .. dir .. "'")
run_as_root = true
data_path = dir
pidfile = dir .. "/prosody.pid"
certificates = dir
log = { info = dir .. "/prosody.log"; error = dir .. "/prosody.err" }
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "ping"; "posix" }
modules_disabled = { "s2s" }
c2s_ports = { 6222 }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"

VirtualHost "im.example"
